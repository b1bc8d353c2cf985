-- Schema of smeapp.db, run once by SQLiteDatabaseHelper.onCreate.
-- SalesForceDatabase reads several tables by column position (query with a null projection),
-- so the column order below must not change.

-- The signed-in agent. deleteUser runs before each insertUser, so there is one row.
CREATE TABLE tbluser (
    user_id INTEGER PRIMARY KEY,
    loginname TEXT,
    firstname TEXT,
    middlename TEXT,
    lastname TEXT,
    password TEXT,
    isactive TEXT,
    email TEXT,
    phone TEXT,
    access_token TEXT,
    user_group TEXT,
    user_zone TEXT,
    agency TEXT,
    territory_manager TEXT,
    region TEXT
);

-- Form definitions from the server (form_id is the server id).
CREATE TABLE tblform (
    form_id INTEGER PRIMARY KEY,
    name TEXT,
    description TEXT,
    json TEXT,
    version INTEGER
);

-- Saved form bodies waiting for upload.
CREATE TABLE tblfile (
    file_id INTEGER PRIMARY KEY AUTOINCREMENT,
    filename TEXT,
    uid TEXT,
    uploadstatus INTEGER,
    url TEXT,
    json TEXT
);

-- Answers of the form being filled in, per page.
CREATE TABLE tbltemp (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    page_id INTEGER,
    question_id INTEGER,
    answer TEXT,
    position_id INTEGER
);

-- Attachments waiting for upload (document_id is made up by SynchronizeData).
CREATE TABLE tbldocument (
    document_id INTEGER PRIMARY KEY,
    name TEXT,
    uid TEXT,
    filepath TEXT,
    extension TEXT
);

-- Customers: type_id 1 for profiled or server customers, 2 for customers copied from a lead.
CREATE TABLE tblcustomer (
    customer_id INTEGER PRIMARY KEY,
    customername TEXT,
    contactname TEXT,
    town TEXT,
    building TEXT,
    postaladdress TEXT,
    email TEXT,
    phone TEXT,
    assignedto TEXT,
    location TEXT,
    type_id INTEGER,
    currentsol TEXT,
    competition TEXT,
    proposedsol TEXT,
    comment TEXT,
    street TEXT,
    businesscategory TEXT,
    businesstype TEXT,
    docid TEXT,
    doctype TEXT,
    owner TEXT,
    krapin TEXT,
    krapinattachment TEXT,
    certofincorporation TEXT,
    certattachment TEXT,
    businessno TEXT,
    businessattachment TEXT,
    nationalid TEXT,
    nationalidattachment TEXT,
    nextkin TEXT
);

-- Sales leads from the server (salelead_id is the server id, column 1). tid holds the location.
CREATE TABLE tblsalelead (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    salelead_id INTEGER,
    customer_id INTEGER,
    businessname TEXT,
    customername TEXT,
    phone TEXT,
    email TEXT,
    doctype TEXT,
    saledate TEXT,
    status TEXT,
    assignedto TEXT,
    tid TEXT,
    comments TEXT,
    docnumber TEXT,
    leadtype TEXT
);

-- Sales report from the server (sale_id is the server id, column 1). saledate is yyyy-MM-dd.
CREATE TABLE tblsale (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    sale_id INTEGER,
    customer TEXT,
    saledate TEXT,
    product TEXT,
    method TEXT,
    amount TEXT
);

-- Answers of a completed survey.
CREATE TABLE tblanswer (
    answer_id INTEGER PRIMARY KEY AUTOINCREMENT,
    question_id INTEGER,
    answer TEXT,
    type TEXT,
    uploaded INTEGER,
    respondent_id TEXT,
    respondent_survey_id INTEGER
);

-- One row per survey taken of a respondent with a form.
CREATE TABLE tblrespondent_survey (
    respondent_survey_id INTEGER PRIMARY KEY AUTOINCREMENT,
    respondent_id TEXT,
    form_id INTEGER,
    survey_id INTEGER,
    start_time TEXT,
    end_time TEXT,
    upload_time TEXT,
    user_id INTEGER
);

-- Respondents, top-level ones have parent_respondent_id 0.
CREATE TABLE tblrespondent (
    respondent_id TEXT PRIMARY KEY,
    code TEXT,
    name TEXT,
    latitude REAL,
    longitude REAL,
    status INTEGER,
    parent_respondent_id INTEGER
);
